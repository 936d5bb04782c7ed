/*
 * Stand-in for the Linux kernel's CAN sockets and interfaces can0, can1, ..., preloaded (LD_PRELOAD)
 * where the kernel has no AF_CAN. A CAN socket is one end of an AF_UNIX datagram socketpair, so
 * read(2) and its timeouts are real. Every other call goes to the C library.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <errno.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <net/if.h>
#include <sys/socket.h>
#include <linux/can.h>
#include <linux/can/raw.h>

#define REAL(fn) ((__typeof__(&fn)) dlsym(RTLD_NEXT, #fn))
#define MAX_FD 1024

/* By descriptor: the socketpair end that delivers to it, its interface, its filters. */
static struct can_sock {
	int peer;
	int ifindex;
	int count;
	struct can_filter *filters;
} socks[MAX_FD];

static struct can_sock *can_sock(int fd) {
	return fd >= 0 && fd < MAX_FD && socks[fd].peer > 0 ? &socks[fd] : NULL;
}

int socket(int domain, int type, int protocol) {
	int sv[2];
	if (domain != PF_CAN) {
		return REAL(socket)(domain, type, protocol);
	}
	if (socketpair(AF_UNIX, SOCK_DGRAM, 0, sv) < 0) {
		return -1;
	}
	if (sv[0] >= MAX_FD) {
		REAL(close)(sv[0]);
		REAL(close)(sv[1]);
		errno = EMFILE;
		return -1;
	}
	/* No filter set: the kernel's default, one filter that passes every frame. */
	socks[sv[0]] = (struct can_sock) { sv[1], 0, 1, calloc(1, sizeof(struct can_filter)) };
	return sv[0];
}

unsigned int if_nametoindex(const char *name) {
	if (strncmp(name, "can", 3) == 0 && name[3] && !name[3 + strspn(name + 3, "0123456789")]) {
		return 1 + atoi(name + 3);
	}
	return REAL(if_nametoindex)(name);
}

int bind(int fd, const struct sockaddr *addr, socklen_t len) {
	struct can_sock *s = can_sock(fd);
	if (!s) {
		return REAL(bind)(fd, addr, len);
	}
	s->ifindex = ((const struct sockaddr_can *) addr)->can_ifindex;
	return 0;
}

int setsockopt(int fd, int level, int name, const void *value, socklen_t len) {
	struct can_sock *s = can_sock(fd);
	if (!s || level != SOL_CAN_RAW || name != CAN_RAW_FILTER) {
		return REAL(setsockopt)(fd, level, name, value, len);
	}
	s->filters = realloc(s->filters, len);
	memcpy(s->filters, value, len);
	s->count = len / sizeof(struct can_filter);
	return 0;
}

/* Delivers like the kernel: no echo to the sender, and a frame that finds a full queue is dropped. */
ssize_t write(int fd, const void *buf, size_t len) {
	struct can_sock *s = can_sock(fd);
	if (!s) {
		return REAL(write)(fd, buf, len);
	}
	canid_t id = ((const struct can_frame *) buf)->can_id;
	for (struct can_sock *o = socks; o < socks + MAX_FD; o++) {
		if (o == s || o->peer <= 0 || o->ifindex != s->ifindex) {
			continue;
		}
		for (int i = 0; i < o->count; i++) {
			struct can_filter *f = &o->filters[i];
			if ((id & f->can_mask) == (f->can_id & f->can_mask)) {
				send(o->peer, buf, len, MSG_DONTWAIT);
				break;
			}
		}
	}
	return len;
}

int close(int fd) {
	struct can_sock *s = can_sock(fd);
	if (s) {
		REAL(close)(s->peer);
		s->peer = 0;
		free(s->filters);
	}
	return REAL(close)(fd);
}
